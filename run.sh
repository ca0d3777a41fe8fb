#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator's window, with the map server stand-in on 127.0.0.1 and the
# GPS stand-in replaying stubs/track.txt. Extra arguments go to MicroEmulator before the MIDlet.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"

# the memory card: every folder here is a root, fs/ is file:///fs/
mkdir -p target/home/.microemulator
[ -d target/home/.microemulator/filesystem ] || cp -r stubs/filesystem target/home/.microemulator/filesystem

java -Djava.awt.headless=true -cp "$CP" mapserver.MapServer 0 > target/mapserver.log &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
PORT=
while [ -z "$PORT" ]; do
    kill -0 $SERVER 2>/dev/null || { echo "map server stand-in did not start"; exit 1; }
    sleep 0.2
    PORT=$(sed -n 's/.*127\.0\.0\.1://p' target/mapserver.log)
done

java -Duser.home=target/home -Dlocation.track=stubs/track.txt \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
    org.microemu.app.Main --appclassloader system --impl org.microemu.cldc.file.FileSystem --rms file \
    "$@" com.pelvalin.midlet.gps.GPSkaMIDlet
