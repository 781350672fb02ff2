#!/usr/bin/env bash
# Stand-in for the remote models repository (see stubs/README.md).
# Builds the stand-in models repository (Maven layout) from the nets in nets/: run from this folder.
# nets/<module>-<version>-<type>/ becomes <group path>/<module>/<version>/<module>-<version>-<type>.zip
set -euo pipefail
cd "$(dirname "$0")"
index=reserved/recommenders/index/0.0.0/index-0.0.0.txt
mkdir -p "$(dirname "$index")" && : > "$index"
add() { # group module version type
  local dir="$(echo "$1" | tr . /)/$2/$3"
  mkdir -p "$dir" && rm -f "$dir/$2-$3-$4.zip"
  jar --create --no-manifest --file "$dir/$2-$3-$4.zip" -C "nets/$2-$3-$4" .
  echo "$1:$2:$4:zip:$3" >> "$index"
}
add jre jre 17.0.0 statics
add jre jre 17.0.0 java-instances-v1
add com.google.guava guava 33.0.0 statics
