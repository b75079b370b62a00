#!/bin/bash
# The app's start: starts the server stand-in, builds the app and starts it under Robolectric
# (src/test/java/ir/renvinex/sami/AppStart.java), which writes a picture of each screen it opened
# to target/; then stops the server.
set -e
java stubs/server/stubserver/AppServer.java &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; do sleep 0.5; done
mvn -B test -Dtest=AppStart
