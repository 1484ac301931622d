#!/bin/bash
# Builds, starts the Redis and HBase servers the tests need, runs the tests and stops the servers.
set -u
cd "$(dirname "$0")/.."
bash bin/servers.sh start || { bash bin/servers.sh stop; exit 1; }
mvn -B package
rc=$?
bash bin/servers.sh stop
exit $rc
