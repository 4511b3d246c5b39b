#!/usr/bin/env bash
# Builds the library and runs its tests against Cassandra on 127.0.0.1:9042. When none answers
# there, it starts one from cassandra/ and stops it again at the end.
set -e
cd "$(dirname "$0")"
started=
if ! (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then
    cassandra/start.sh
    started=1
fi
trap '[ -z "$started" ] || cassandra/stop.sh' EXIT
mvn -B test
