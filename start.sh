#!/usr/bin/env bash
# Starts the server stand-in on this machine, then the app in its host (Robolectric): prints what
# the home screen shows and saves a screenshot to target/screen.png. Usage: bash start.sh [port]
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8080}"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" stubserver.ApiServer "$port" stubs/server/data &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 1; done
mvn -q -B surefire:test -Dtest=StartApp -Dtest.server.port="$port"
