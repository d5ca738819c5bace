#!/usr/bin/env bash
# The program's start: builds the app, starts the stand-in server and opens the app from the
# launcher in Robolectric, as a phone would, then runs typed commands one a line from the file
# given (or from standard input). The commands are listed in README ("Starting the program").
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath \
	-Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2 </dev/null
CP="target/test-classes:target/classes"
for jar in $(tr ':' '\n' < target/test-classpath.txt | grep -v '\.aar$'); do CP="$CP:$jar"; done
for jar in target/android/test-aars/*/classes.jar; do CP="$CP:$jar"; done
# The SDK's weather and tile hosts point at the stand-in server, as in the tests (pom.xml).
HOSTS="-Dvelocityweather.hosts=localhost:18443/v1/ -Dvelocityweather.hosts.http=localhost:18080/v1/"
HOSTS="$HOSTS -Dmobilemet.radio.host=localhost:18080"
HOSTS="$HOSTS -Dvelocityweather.groundoverlays.main=localhost:18080 -Dvelocityweather.groundoverlays.maps=localhost:18080"
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED $HOSTS ${PHONE_TRACE:+-Dphone.trace=true} ${PHONE_QUALIFIERS:+-Dphone.qualifiers=$PHONE_QUALIFIERS} ${PHONE_LOCATION:+-Dphone.location=$PHONE_LOCATION} -cp "$CP" com.bradanor.mobilemet.PhoneSession "${1:--}"
