#!/usr/bin/env bash
# Builds the native stand-ins (libffmpeg, libfpvplayer, libopus) for this host into target/native; the app's
# runs and tests load them from there (java.library.path).
set -euo pipefail
cd "$(dirname "$0")/../.."
OUT=target/native
mkdir -p "$OUT"
JAVA_HOME_DIR=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
INC=(-I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux")
for lib in ffmpeg fpvplayer opus; do
  if [ ! -f "$OUT/lib$lib.so" ] || [ "stubs/native/$lib.c" -nt "$OUT/lib$lib.so" ]; then
    gcc -shared -fPIC -O2 "${INC[@]}" -o "$OUT/lib$lib.so" "stubs/native/$lib.c"
  fi
done
