#!/usr/bin/env bash
# Makes target/standin.jks (PKCS12, password "standin"): the stand-in server's self-signed key pair,
# valid for every host name in stubs/hosts, also stored as a trusted certificate so that the JVM can
# use the same file as its trust store (-Djavax.net.ssl.trustStore). Remade only when stubs/hosts changes.
set -euo pipefail
cd "$(dirname "$0")/.."
KS=target/standin.jks
PASS=standin
if [ -f "$KS" ] && [ "$KS" -nt stubs/hosts ]; then
  exit 0
fi
mkdir -p target
rm -f "$KS" target/standin.crt
SAN="ip:127.0.0.1$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' stubs/hosts)"
keytool -genkeypair -keystore "$KS" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" \
  -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=$SAN"
keytool -exportcert -keystore "$KS" -storetype PKCS12 -storepass "$PASS" -alias standin -file target/standin.crt
keytool -importcert -noprompt -keystore "$KS" -storetype PKCS12 -storepass "$PASS" -alias standin-trust -file target/standin.crt
rm -f target/standin.crt
