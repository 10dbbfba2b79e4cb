#!/usr/bin/env bash
# Runs a command while the backend stand-in (stubs/server/BackendServer.java) is up, then stops it.
# Usage (from anywhere): bash stubs/server/with-server.sh CMD ARGS...
# The command runs in the repo root; the script exits with the command's exit code.
# Server output goes to stubs/server/logs/server.log.
cd "$(dirname "${BASH_SOURCE[0]}")/../.." || exit 2
mkdir -p stubs/server/logs
java stubs/server/BackendServer.java >>stubs/server/logs/server.log 2>&1 &
SERVER_PID=$!
trap 'kill "$SERVER_PID" 2>/dev/null' EXIT
for _ in $(seq 1 180); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && [ -f stubs/server/truststore.p12 ] && break
    kill -0 "$SERVER_PID" 2>/dev/null || { tail -n 20 stubs/server/logs/server.log >&2; exit 1; }
    sleep 0.5
done
"$@"
