#!/usr/bin/env bash
# Stops the Cassandra started by start.sh (only the recorded pid).
DIR="$(cd "$(dirname "$0")" && pwd)"
PIDFILE="$DIR/build/cassandra.pid"

[ -f "$PIDFILE" ] || exit 0
PID="$(cat "$PIDFILE")"
if kill "$PID" 2>/dev/null; then
    for _ in $(seq 1 60); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 1
    done
    kill -0 "$PID" 2>/dev/null && kill -9 "$PID" 2>/dev/null
fi
rm -f "$PIDFILE"
