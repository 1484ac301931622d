#!/bin/bash
# Stops the HBase server that start.sh started, by its PID: SIGTERM, then SIGKILL after 60 s.
set -u
pidfile=$(dirname "$0")/data/hbase.pid
[ -f "$pidfile" ] || exit 0
pid=$(cat "$pidfile")
kill "$pid" 2>/dev/null
for _ in $(seq 60); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
kill -9 "$pid" 2>/dev/null
rm -f "$pidfile"
echo "HBase stopped"
