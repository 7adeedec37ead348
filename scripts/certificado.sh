#!/usr/bin/env bash
# Build step, run by Maven before the tests: the certificate of the backend stand-in (stubs/) for
# every host name the app calls, the trust store that the test JVM takes it from, and the hosts
# file that points those names at this machine.
set -euo pipefail
target=$1
hosts="api backend distri gestion mayorista pedidos-api servidor tienda vendedor ventas ventas-app"
mkdir -p "$target"
: > "$target/hosts"
san=""
for h in $hosts; do
    echo "127.0.0.1 $h.example" >> "$target/hosts"
    san="$san${san:+,}dns:$h.example"
done
if [ ! -f "$target/confianza.jks" ]; then
    rm -f "$target/servidor.jks" "$target/servidor.crt"
    keytool -genkeypair -noprompt -alias servidor -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=backend.example" -ext "SAN=$san" -storetype PKCS12 \
        -keystore "$target/servidor.jks" -storepass vendedor -keypass vendedor
    keytool -exportcert -noprompt -alias servidor -keystore "$target/servidor.jks" -storepass vendedor \
        -file "$target/servidor.crt"
    keytool -importcert -noprompt -alias servidor -file "$target/servidor.crt" -storetype PKCS12 \
        -keystore "$target/confianza.jks" -storepass vendedor
fi
