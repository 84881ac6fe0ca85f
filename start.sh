#!/usr/bin/env bash
# The start: builds the app, then runs it in its host (Robolectric) with an optional launch URI.
# Steps are read from standard input (see src/host/java/com/selvevo/VideoOffice/host/Host.java).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.selvevo.VideoOffice.host.Host "$@"
