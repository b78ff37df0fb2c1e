#!/usr/bin/env bash
# Builds the mod, then starts it the way its host does (stubs/net/fabricmc/loader/impl/launch):
# the server console reads standard input. Run folder: run/.
set -e
cd "$(dirname "$0")"
[ -n "$JAVA_HOME" ] || for j in /usr/lib/jvm/temurin-2[1-9]*; do [ -x "$j/bin/javac" ] && export JAVA_HOME="$j"; done
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Xshare:off -Dio.netty.noUnsafe=true \
  -Djava.system.class.loader=net.fabricmc.loader.impl.launch.KnotClassLoader -Djdk.net.hosts.file=run/hosts \
  -cp "target/classes:$(cat target/classpath.txt)" net.fabricmc.loader.impl.launch.Knot "$@"
