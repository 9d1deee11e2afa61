#!/usr/bin/env bash
# Starts the stand-in server (stubs/, not a real Minecraft server) with the plugin, against the MariaDB
# that scripts/mariadb.sh starts. Arguments are Java options, e.g. -Dstandin.plugins=Vault -Dstandin.dataDir=serverB
set -e
cd "$(dirname "$0")/.."
scripts/mariadb.sh >&2
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=cp.txt >&2
exec java "$@" -cp "plugin/target/classes:$(cat plugin/cp.txt)" standin.Main
