#!/bin/bash
# The start command: starts prosody, the robot and the HTTP stand-in (stubs/run-servers.sh), then the device
# console (stubs/console/run.sh), which starts the app from its launcher and reads commands from SCRIPT or stdin.
#   usage: bash stubs/start.sh [SCRIPT]      (root; needs the packages .ci/run installs)
set -euo pipefail
D=$(cd "$(dirname "$0")" && pwd)
bash "$D/run-servers.sh" start
bash "$D/console/run.sh" "$@"
