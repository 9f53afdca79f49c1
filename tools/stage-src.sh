#!/usr/bin/env bash
# Stages the sources that are in the build: all of src/main/java but the files that not-yet.tsv lists
# (a path per line, a tab, then the reason). Both compilers read the staged copy.
set -euo pipefail
out=$(realpath -m "${1:-target/staged-src}")
rm -rf "$out"; mkdir -p "$out"
{ grep -v '^#' "${NOT_YET:-not-yet.tsv}" || true; } | cut -f1 | sed 's#^src/main/java/##' | sort -u > "$out.excluded"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) \
  | comm -23 - "$out.excluded" > "$out.files"
tar cf - -C src/main/java -T "$out.files" | tar xf - -C "$out"
echo "stage-src: $(wc -l < "$out.files") files in the build, $(wc -l < "$out.excluded") not yet"
