#!/bin/bash
# Device console: runs the app in Robolectric from its launcher activity and takes typed actions
# (README.md, "Device console", lists them). It stands for the phone's screen, touch and system.
# usage: stubs/console/run.sh [SCRIPTFILE]   -- commands one a line from SCRIPTFILE, else from standard input
# Start the XMPP server, the robot and the HTTP stand-in first (README). Relative file names in the
# commands (shot, result) are taken from the folder run.sh is called from.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
HERE=$PWD
SCRIPT=""
if [ $# -gt 0 ]; then
  [ -f "$1" ] || { echo "no such script file: $1" >&2; exit 1; }
  SCRIPT=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
fi
cd "$ROOT"
T=target
# build when the console or the app is not compiled yet, or a source/resource is newer than the console
if [ ! -f $T/test-classes/console/DeviceConsole.class ] || [ ! -f $T/console-cp.txt ] ||
   [ -n "$(find src stubs/console/java stubs/lib pom.xml -newer $T/test-classes/console/DeviceConsole.class -print -quit 2>/dev/null)" ]; then
  mvn -q -B test-compile
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=$T/console-cp.txt
fi
[ -f $T/test-classes/console/DeviceConsole.class ] || {
  echo "target/test-classes/console/DeviceConsole.class missing: is stubs/console/java a test source root in pom.xml?" >&2; exit 1; }
# java.io opened: Robolectric closes ParcelFileDescriptors (content Uris, camera output) by reflection.
# Bytecode verification off for library jars: the Umeng jars' Java 7 classes carry stack maps the JVM
# rejects (VerifyError in UMConfigure at AppApplication.onCreate); Android's runtime does not check them.
# The device trusts the XMPP server's certificate: the trust store stubs/prosody/run.sh makes.
TRUST=${QSERP_XMPP_DIR:-/tmp/qserp-xmpp}/certs/xmpp-trust.p12
TRUST_ARGS=()
[ -f "$TRUST" ] && TRUST_ARGS=(-Djavax.net.ssl.trustStore="$TRUST" -Djavax.net.ssl.trustStorePassword=changeit
                               -Djavax.net.ssl.trustStoreType=PKCS12)
exec java "${TRUST_ARGS[@]}" -Dfile.encoding=UTF-8 --add-opens=java.base/java.io=ALL-UNNAMED \
  -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  -cp "$T/test-classes:$T/classes:$(cat $T/console-cp.txt)" \
  -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="$ROOT/stubs/hosts" \
  -Dconsole.script="$SCRIPT" -Dconsole.dir="$HERE" org.junit.runner.JUnitCore console.DeviceConsole
