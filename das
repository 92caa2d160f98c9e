#!/usr/bin/env bash
# Builds the modules and starts the stand-in DAS, which reads asadmin-style commands on standard input.
# Extra arguments are passed to java, e.g. -Dcom.sun.aas.adminPort=4949.
cd "$(dirname "$0")" || exit 1
mvn -q -B -Dstyle.color=never -DskipTests package </dev/null >&2 || exit 1
exec java -Dcom.sun.aas.installRoot="$PWD/stubs" "$@" \
    -cp "stubs/target/classes:stubs/target/lib/*:001_glassfish/target/classes:002_admingui/target/classes" \
    org.glassfish.standin.Das
