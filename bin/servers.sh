#!/bin/bash
# bin/servers.sh start|stop: the servers the programs and tests use. Redis: the servers that
# etc/KVConf.conf names (REDIS_IP:REDIS_PORT, and each of REDIS_NODES on port 6380), each a
# redis-server of its own on loopback; one that already answers is left alone. HBase: the real
# server of stubs/hbase.
set -u
cd "$(dirname "$0")/.."
run=$PWD/var/redis
conf() { sed -n "s/^$1=//p" etc/KVConf.conf; }
addresses() {
  echo "$(conf REDIS_IP):$(conf REDIS_PORT)"
  for node in $(conf REDIS_NODES | tr , ' '); do echo "$node:6380"; done
}
case "${1:-}" in
start)
  mkdir -p "$run"
  for address in $(addresses); do
    host=${address%:*} port=${address#*:}
    redis-cli -h "$host" -p "$port" ping >/dev/null 2>&1 && continue
    redis-server --bind "$host" --port "$port" --daemonize yes --save "" --appendonly no --dir "$run" \
      --pidfile "$run/$address.pid" --logfile "$run/$address.log" || exit 1
    for _ in $(seq 50); do redis-cli -h "$host" -p "$port" ping >/dev/null 2>&1 && break; sleep 0.1; done
    redis-cli -h "$host" -p "$port" ping >/dev/null || exit 1
  done
  bash stubs/hbase/start.sh
  ;;
stop)
  bash stubs/hbase/stop.sh
  for pidfile in "$run"/*.pid; do
    [ -f "$pidfile" ] || continue
    pid=$(cat "$pidfile")
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$pidfile"
  done
  ;;
*)
  echo "usage: bin/servers.sh start|stop" >&2; exit 2
  ;;
esac
