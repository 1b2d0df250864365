#!/usr/bin/env bash
# Starts the app (MyApp, then the launcher MainActivity) in Robolectric, its host here.
# Usage: scripts/start.sh [folder-with-.dat-and-.CINFO-files] [picture.png]
set -euo pipefail
cd "$(dirname "$0")/.."
input=${1:+$(cd "$1" && pwd)}
png=$(realpath -m "${2:-target/start/screen.png}")
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.input="${input:-}" -Dstart.png="$png" -DtrimStackTrace=false
