#!/usr/bin/env bash
# Starts a single-node Cassandra on 127.0.0.1:9042 for the tests (no-op if the port already answers).
DIR="$(cd "$(dirname "$0")" && pwd)"
BUILD="$DIR/build"
LIB="$DIR/lib"

port_open() { (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; }

if port_open; then
    echo "CQL already answers on 127.0.0.1:9042"
    exit 0
fi

if [ ! -f "$LIB/cassandra-all-5.0.9.jar" ]; then
    mvn -q -B -f "$DIR/pom.xml" dependency:copy-dependencies -DoutputDirectory="$LIB" || exit 1
fi

mkdir -p "$BUILD"
sed "s#@DIR@#$DIR#g" "$DIR/cassandra.yaml" > "$BUILD/cassandra.yaml"

JAVA_OPTS="-Xms1g -Xmx1g -XX:+UseG1GC -Djava.net.preferIPv4Stack=true -Djdk.attach.allowAttachSelf=true
 -Dcassandra.skip_wait_for_gossip_to_settle=0 -Dcassandra.ring_delay_ms=100
 --add-exports java.base/jdk.internal.misc=ALL-UNNAMED --add-exports java.base/jdk.internal.ref=ALL-UNNAMED
 --add-exports java.base/sun.nio.ch=ALL-UNNAMED --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED
 --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED
 --add-exports java.sql/java.sql=ALL-UNNAMED --add-exports java.base/java.lang.ref=ALL-UNNAMED
 --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED --add-opens java.base/java.lang.module=ALL-UNNAMED
 --add-opens java.base/jdk.internal.loader=ALL-UNNAMED --add-opens java.base/jdk.internal.ref=ALL-UNNAMED
 --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED --add-opens java.base/jdk.internal.math=ALL-UNNAMED
 --add-opens java.base/jdk.internal.module=ALL-UNNAMED --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED
 --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED
 --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.nio=ALL-UNNAMED
 --add-opens java.base/java.util.concurrent=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED
 --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED
 --add-opens java.base/java.math=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED
 --add-opens java.base/java.net=ALL-UNNAMED"

nohup java $JAVA_OPTS -Dcassandra.config="file://$BUILD/cassandra.yaml" -Dcassandra-foreground=yes \
    -Dcassandra.storagedir="$BUILD" -cp "$LIB/*" org.apache.cassandra.service.CassandraDaemon \
    > "$BUILD/cassandra.log" 2>&1 < /dev/null &
echo $! > "$BUILD/cassandra.pid"

for _ in $(seq 1 120); do
    if port_open; then
        echo "Cassandra started (pid $(cat "$BUILD/cassandra.pid"))"
        exit 0
    fi
    if ! kill -0 "$(cat "$BUILD/cassandra.pid")" 2>/dev/null; then
        break
    fi
    sleep 1
done
echo "Cassandra did not answer on 127.0.0.1:9042" >&2
tail -n 50 "$BUILD/cassandra.log" >&2
exit 1
