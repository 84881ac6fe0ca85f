#!/usr/bin/env bash
# The start: builds the app, starts the stand-in conference server (stubs/server) unless one is already
# listening, then runs the app in its host (Robolectric) with an optional launch URI.
# Steps are read from standard input (see src/host/java/com/selvevo/VideoOffice/host/Host.java).
set -euo pipefail
cd "$(dirname "$0")"
# a second app beside a running one: NO_BUILD=1 SCREENS=target/screens2 ./start.sh URI
[ -n "${NO_BUILD:-}" ] || mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
if ! (exec 3<>/dev/tcp/127.0.0.1/17700) 2>/dev/null; then
  java stubs/server/StandInServer.java < /dev/null > target/stand-in-server.log 2>&1 &
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/17700) 2>/dev/null && break; sleep 0.2; done
fi
exec java --add-opens java.base/java.io=ALL-UNNAMED -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.selvevo.VideoOffice.host.Host "$@"
