#!/usr/bin/env bash
# The start: runs the stand-in SDK server (stubs/server) on a free loopback port, then the app under
# Robolectric (demo.Launcher) with sdk.server pointed at it, and stops the server after.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update && apt-get install -y aapt android-framework-res
fi
log=$(mktemp)
java stubs/server/SdkServer.java 0 >"$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$log"' EXIT
until grep -q 'listening on' "$log"; do
    kill -0 $server
    sleep 0.2
done
tail -n +1 -f --pid=$server "$log" &
mvn -B -q test -Dtest=Launcher -Dsdk.server="$(grep -o 'http://[^ ]*' "$log")"
