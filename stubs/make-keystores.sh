#!/bin/bash
# Makes the stand-in server's self-signed key store, the trust store the app's JVM reads, and the
# hosts file that points the service host names at a loopback address (127.0.0.1 unless given).
# Usage: make-keystores.sh OUTDIR PASSWORD [ADDRESS]
set -e
OUT="$1"
PW="$2"
ADDR="${3:-127.0.0.1}"
HOSTS="$(cd "$(dirname "$0")" && pwd)/hosts"
mkdir -p "$OUT"

if [ ! -f "$OUT/keystore.p12" ] || [ ! -f "$OUT/truststore.p12" ]; then
    rm -f "$OUT/keystore.p12" "$OUT/truststore.p12" "$OUT/standin.pem"
    SAN=""
    for name in $(awk '$1 == "127.0.0.1" { print $2 }' "$HOSTS"); do
        SAN="${SAN}dns:${name},"
    done
    case "$SAN" in *dns:localhost,*) ;; *) SAN="${SAN}dns:localhost," ;; esac
    SAN="${SAN}ip:127.0.0.1"
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=standin.example, O=Stand-in" -ext "SAN=$SAN" -storetype PKCS12 \
        -keystore "$OUT/keystore.p12" -storepass "$PW" -keypass "$PW"
    keytool -exportcert -rfc -alias standin -keystore "$OUT/keystore.p12" -storetype PKCS12 \
        -storepass "$PW" -file "$OUT/standin.pem"
    keytool -importcert -noprompt -alias standin -file "$OUT/standin.pem" -storetype PKCS12 \
        -keystore "$OUT/truststore.p12" -storepass "$PW"
fi

# The service hosts plus this machine's own name, so InetAddress.getLocalHost() resolves.
{
    sed "s/^127\.0\.0\.1 /$ADDR /" "$HOSTS"
    echo "$ADDR $(uname -n)"
} > "$OUT/hosts"
