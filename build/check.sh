#!/usr/bin/env bash
# Compiles the given source files (and whatever they reach through the source path) into a throw-away
# folder, to see what still fails: bash build/check.sh FILE...   (run `mvn -q -B compile` once before)
set -u
cd "$(dirname "$0")/.."
out="$(mktemp -d)"
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
javac -nowarn -encoding UTF-8 -source 11 -target 11 -Xmaxerrs 100000 -proc:none -implicit:class \
  -d "$out" -cp "target/classes:$(cat target/cp.txt)" \
  -sourcepath "src/main/java:stubs/src:target/generated-sources/r" "$@" 2>&1
rc=$?
rm -rf "$out"
exit $rc
