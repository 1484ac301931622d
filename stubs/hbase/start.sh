#!/bin/bash
# Starts the real HBase 0.98 server from Maven Central in standalone mode on this machine
# (data in stubs/hbase/data, ZooKeeper on port 2181), waits until it is ready and keeps its PID.
set -u
cd "$(dirname "$0")"
data=$PWD/data
mkdir -p "$data"
if [ -f "$data/hbase.pid" ] && kill -0 "$(cat "$data/hbase.pid")" 2>/dev/null; then
  echo "HBase already running (PID $(cat "$data/hbase.pid"))"; exit 0
fi
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null || exit 1
# An old ZooKeeper folder makes the server wait for the old session to expire; the tables stay.
rm -rf "$data/zk"
nohup java -Xmx256m --add-opens java.base/java.nio=ALL-UNNAMED -Dhbase.data.dir="$data" \
  -Dlog4j.configuration="file:$PWD/../../etc/log4j.properties" \
  -cp "$PWD:$(cat target/classpath.txt)" HBaseStart.java start >"$data/hbase.log" 2>&1 &
echo $! >"$data/hbase.pid"
for _ in $(seq 120); do
  grep -q "Master has completed initialization" "$data/hbase.log" && { echo "HBase started (PID $(cat "$data/hbase.pid"))"; exit 0; }
  kill -0 "$(cat "$data/hbase.pid")" 2>/dev/null || break
  sleep 1
done
echo "HBase did not start; see $data/hbase.log" >&2
tail -20 "$data/hbase.log" >&2
exit 1
