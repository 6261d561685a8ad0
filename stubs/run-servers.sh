#!/bin/bash
# Starts / stops the shop's server stand-ins in the background (root; needs prosody, openssl, python3, JDK 17, Maven):
#   1. prosody (stubs/prosody/run.sh): XMPP on 127.0.0.1:5222, trust store /tmp/qserp-xmpp/certs/xmpp-trust.p12
#   2. one JVM (stubs/robot, built here with Maven when needed) running the HTTP stand-in on 127.0.0.1:80 and
#      :6688 and the ERP robot (erp-robot / p-robot logged in to prosody), with -Djdk.net.hosts.file=stubs/hosts.
# Waits until each is ready. Logs and uploaded files: $QSERP_RUN_DIR (default /tmp/qserp-run): robot.log, files/.
#   usage: stubs/run-servers.sh start|stop
set -euo pipefail
STUBS=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$STUBS")
RUN=${QSERP_RUN_DIR:-/tmp/qserp-run}
XMPP_DIR=${QSERP_XMPP_DIR:-/tmp/qserp-xmpp}
export QSERP_XMPP_DIR=$XMPP_DIR
JAR=$STUBS/robot/target/robot.jar

stop() {
  if [ -f "$RUN/robot.pid" ]; then
    pid=$(cat "$RUN/robot.pid")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$RUN/robot.pid"
    echo "robot and http stand-in stopped"
  fi
  bash "$STUBS/prosody/run.sh" stop
}

start() {
  stop
  mkdir -p "$RUN/files"
  bash "$STUBS/prosody/run.sh" start
  if [ ! -f "$JAR" ] || [ -n "$(find "$STUBS/robot/src" "$STUBS/http/src" "$STUBS/robot/pom.xml" -newer "$JAR" -type f | head -1)" ]; then
    echo "building stubs/robot"
    mvn -q -B -Dstyle.color=never -f "$STUBS/robot/pom.xml" package
  fi
  nohup java -Djdk.net.hosts.file="$STUBS/hosts" -jar "$JAR" --data "${QSERP_DATA:-$STUBS/robot/data.json}" \
    --repo "$ROOT" --trust "$XMPP_DIR/certs/xmpp-trust.p12" --trust-pass changeit --files "$RUN/files" \
    > "$RUN/robot.log" 2>&1 &
  echo $! > "$RUN/robot.pid"
  for _ in $(seq 1 300); do
    if grep -q '^robot ready' "$RUN/robot.log"; then
      echo "http stand-in on 127.0.0.1:80 and :6688, robot logged in (pid $(cat "$RUN/robot.pid")); log $RUN/robot.log"
      return 0
    fi
    kill -0 "$(cat "$RUN/robot.pid")" 2>/dev/null || break
    sleep 0.2
  done
  echo "robot / http stand-in did not come up:" >&2; tail -40 "$RUN/robot.log" >&2; stop; exit 1
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
