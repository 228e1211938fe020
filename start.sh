#!/bin/bash
# The start: the SDK server stand-in on 127.0.0.1:18080 (where src/main/assets/ug_dev.properties points),
# then Robolectric launches the manifest's launcher activity against it (src/test/java/com/unity3d/player/RunApp.java)
# and prints the log: every UnitySendMessage, the SDK's lines. Extra arguments go to the server (port first,
# then key=value settings, e.g. ./start.sh 18080 loginState=0 or versionCode=60 forceUpdate=1).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
java stubs/server/SdkServer.java "${@:-18080}" > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q listening target/server.log && break; sleep 0.2; done
mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
echo "--- SDK server stand-in:"
cat target/server.log
