#!/usr/bin/env bash
# Runs the example caller (src/test/java/com/jaltatia/cas/example/Example.java) against Cassandra
# on 127.0.0.1:9042 (start it first with cassandra/start.sh).
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.jaltatia.cas.example.Example
