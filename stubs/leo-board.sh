#!/bin/sh
# Stand-in for the LEO sensor board (a device these machines lack): makes a virtual serial pair with
# socat, links one end at /dev/ttyUSB7 (a name the program's COM dialog lists; making it needs root)
# and runs the board program board/LeoBoard.java on the other end. Stop it with Ctrl-C.
cd "$(dirname "$0")/board" || exit 1
exec socat pty,raw,echo=0,link=/dev/ttyUSB7 EXEC:"java LeoBoard.java"
