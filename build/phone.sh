#!/usr/bin/env bash
# The program's start: builds the app, starts the stand-in server and opens the app from the
# launcher in Robolectric, as a phone would, then runs typed commands one a line from the file
# given (or from standard input). The commands are listed in README ("Starting the program").
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath \
	-Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
CP="target/test-classes:target/classes"
for jar in $(tr ':' '\n' < target/test-classpath.txt | grep -v '\.aar$'); do CP="$CP:$jar"; done
for jar in target/android/test-aars/*/classes.jar; do CP="$CP:$jar"; done
exec java -Drobolectric.usePreinstrumentedJars=false ${PHONE_LOCATION:+-Dphone.location=$PHONE_LOCATION} -cp "$CP" com.bradanor.mobilemet.PhoneSession "${1:--}"
