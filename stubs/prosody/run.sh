#!/bin/bash
# Local XMPP server for the app and the robot (stands for the shop's XMPP service): Debian's prosody.
#   usage: stubs/prosody/run.sh start|stop       (root; needs: apt-get install -y prosody openssl; python3, keytool)
# start writes a config into $QSERP_XMPP_DIR (default /tmp/qserp-xmpp) and runs prosody in the background:
#   c2s on 127.0.0.1:5222 only, STARTTLS required, SASL PLAIN/SCRAM over TLS, no s2s, no in-band registration;
#   VirtualHost im1.chat.example (the app's users), VirtualHost im1.service.example (the robots),
#   Component conference.im1.service.example (MUC, the company group chat).
# Accounts come from stubs/robot/data.json ($QSERP_DATA): "users" on im1.chat.example, "robots" on
# im1.service.example. Each company's users and the robots share a roster group (mod_groups), so the robot sees
# who is online.
# TLS: a self-signed certificate for the three host names, made once and kept across restarts:
#   $DIR/certs/xmpp.crt + xmpp.key (PEM) and the trust store $DIR/certs/xmpp-trust.p12 (PKCS12, password
#   "changeit", alias "qserp-xmpp") holding that certificate, for the JVMs (app and robot) to trust.
# prosody needs no name lookups; the JVMs resolve the host names through stubs/hosts (-Djdk.net.hosts.file).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${QSERP_XMPP_DIR:-/tmp/qserp-xmpp}
DATA=${QSERP_DATA:-$HERE/../robot/data.json}
USER_HOST=im1.chat.example
ROBOT_HOST=im1.service.example
MUC_HOST=conference.im1.service.example
CFG=$DIR/prosody.cfg.lua
CERTS=$DIR/certs

stop() {
  if [ -f "$DIR/prosody.bgpid" ]; then
    pid=$(cat "$DIR/prosody.bgpid")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$DIR/prosody.bgpid"
    echo "prosody stopped"
  fi
}

make_certs() {
  mkdir -p "$CERTS"
  [ -s "$CERTS/xmpp.crt" ] && [ -s "$CERTS/xmpp.key" ] && [ -s "$CERTS/xmpp-trust.p12" ] && return 0
  rm -f "$CERTS/xmpp.crt" "$CERTS/xmpp.key" "$CERTS/xmpp-trust.p12"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
    -keyout "$CERTS/xmpp.key" -out "$CERTS/xmpp.crt" -subj "/CN=$USER_HOST" \
    -addext "subjectAltName=DNS:$USER_HOST,DNS:$ROBOT_HOST,DNS:$MUC_HOST" 2>/dev/null
  keytool -importcert -noprompt -alias qserp-xmpp -file "$CERTS/xmpp.crt" \
    -keystore "$CERTS/xmpp-trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  chmod 644 "$CERTS/xmpp.crt" "$CERTS/xmpp-trust.p12"; chmod 600 "$CERTS/xmpp.key"
}

# prints "host<TAB>user<TAB>password" per account, then "#group<TAB>name" / "jid<TAB>nick" lines for mod_groups
accounts() {
  python3 - "$DATA" "$USER_HOST" "$ROBOT_HOST" <<'PY'
import json, sys
data, user_host, robot_host = json.load(open(sys.argv[1], encoding="utf-8")), sys.argv[2], sys.argv[3]
for r in data["robots"]:
    print("A\t%s\t%s\t%s" % (robot_host, r["username"], r["password"]))
for u in data["users"]:
    print("A\t%s\t%s\t%s" % (user_host, u["username"], u["password"]))
for c in data["companies"]:
    print("G\t[company_%s]" % c["companyid"])
    for r in data["robots"]:
        print("G\t%s@%s=%s" % (r["username"], robot_host, r["username"]))
    for u in data["users"]:
        if u["companyid"] == c["companyid"]:
            print("G\t%s@%s=%s" % (u["username"], user_host, u.get("surname", u["username"])))
PY
}

start() {
  command -v prosody >/dev/null || { echo "prosody missing: apt-get install -y prosody" >&2; exit 1; }
  stop
  rm -rf "$DIR/data"; mkdir -p "$DIR/data"
  make_certs
  local list; list=$(accounts)
  printf '%s\n' "$list" | awk -F'\t' '$1=="G"{print $2}' > "$DIR/groups.txt"
  cat > "$CFG" <<CFG
run_as_root = true            -- as root prosody would otherwise switch to the user 'prosody'
pidfile = "$DIR/prosody.pid"
data_path = "$DIR/data"
certificates = "$CERTS"
interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "presence"; "message"; "iq"; "groups" }
modules_disabled = { "s2s"; "posix"; "offline" }
authentication = "internal_plain"
c2s_require_encryption = true
allow_unencrypted_plain_auth = false
allow_registration = false
groups_file = "$DIR/groups.txt"
ssl = { certificate = "$CERTS/xmpp.crt"; key = "$CERTS/xmpp.key" }
log = { { levels = { min = "info" }, to = "file", filename = "$DIR/prosody.log" } }
VirtualHost "$USER_HOST"
VirtualHost "$ROBOT_HOST"
Component "$MUC_HOST" "muc"
CFG
  printf '%s\n' "$list" | awk -F'\t' '$1=="A"' | while IFS=$'\t' read -r _ host user pass; do
    prosodyctl --config "$CFG" register "$user" "$host" "$pass" >/dev/null
  done
  nohup prosody --config "$CFG" -F >> "$DIR/prosody.out" 2>&1 &
  echo $! > "$DIR/prosody.bgpid"
  for _ in $(seq 1 50); do
    if (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then
      echo "prosody up on 127.0.0.1:5222 (pid $(cat "$DIR/prosody.bgpid")), trust store $CERTS/xmpp-trust.p12"
      return 0
    fi
    sleep 0.2
  done
  echo "prosody did not come up" >&2; cat "$DIR/prosody.out" "$DIR/prosody.log" >&2 || true; exit 1
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
