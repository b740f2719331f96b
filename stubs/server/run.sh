#!/usr/bin/env bash
# Starts the API server stand-in on this machine: bash stubs/server/run.sh [port]
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/test-classes:$(cat target/classpath.txt)" stubserver.ApiServer "${1:-8080}" stubs/server/data
