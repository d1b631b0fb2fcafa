#!/usr/bin/env bash
# Makes the network stand-in's TLS material with the JDK's keytool (see the README's stand-in servers section):
#   standin-cert.sh <keytool> <out dir> <server keystore .p12> <trust store .jks> <store password>
# - server keystore: PKCS12, one self-signed RSA key pair "standin" whose certificate names every fixed host of the app
#   in subjectAltName (clients match the host against SAN, not CN);
# - trust store: JKS holding only that certificate as a trusted-cert entry (a key pair's own entry is no trust
#   anchor), for -Djavax.net.ssl.trustStore in the test JVM.
# Nothing is kept in the repository; the files are made again when missing or when NAMES changes (~2 s).
set -euo pipefail
KEYTOOL=$1 DIR=$2 KEYSTORE=$3 TRUSTSTORE=$4 PASS=$5
NAMES="dns:v2.socialapp.example,dns:loc.socialapp.example,dns:api.example,dns:api.service.example,dns:ri.service.example,dns:localhost,ip:127.0.0.1"
if [ -f "$KEYSTORE" ] && [ -f "$TRUSTSTORE" ] && [ "$(cat "$DIR/names.txt" 2>/dev/null)" = "$NAMES" ]; then
  exit 0
fi
rm -rf "$DIR"; mkdir -p "$DIR"
set -x
"$KEYTOOL" -genkeypair -keystore "$KEYSTORE" -storetype PKCS12 -storepass "$PASS" -alias standin \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in for app back-ends" \
  -ext "SAN=$NAMES" -ext "EKU=serverAuth"
"$KEYTOOL" -exportcert -keystore "$KEYSTORE" -storepass "$PASS" -alias standin -rfc -file "$DIR/standin.pem"
"$KEYTOOL" -importcert -noprompt -keystore "$TRUSTSTORE" -storetype JKS -storepass "$PASS" -alias standin \
  -file "$DIR/standin.pem"
echo "$NAMES" > "$DIR/names.txt"
