#!/usr/bin/env bash
# build-list.sh BASEDIR BUILDDIR [EXTRA_LIST]   (run by Maven: antrun, generate-sources)
# The build compiles only the source files named in build-list/*.txt (paths under src/main/java,
# one a line, '#' starts a comment): they are hard-linked into BUILDDIR/listed-src.
set -euo pipefail
base=$1; out=$2/listed-src; extra=${3:-}
rm -rf "$out"; mkdir -p "$out"
cd "$base/src/main/java"
n=0
while read -r f; do
  [ -f "$f" ] || { echo "build-list: no such file: $f" >&2; exit 1; }
  mkdir -p "$out/$(dirname "$f")"; ln "$f" "$out/$f" 2>/dev/null || cp "$f" "$out/$f"; n=$((n+1))
done < <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$base"/build-list/*.txt ${extra:+"$extra"} | grep -v '^$' | sort -u)
echo "build-list: $n source files"
