#!/usr/bin/env bash
# ObnoRix's example: runs a command on an SSH server with TElSimpleSSHClient (SSHExample in
# src/test/java/ObnoRix/SSHClient) and prints the server key's fingerprint, the output and the exit status.
# Usage: SSH_PASSWORD=password scripts/ssh-example.sh host port user command
set -euo pipefail
cd "$(dirname "$0")/.."
if [ $# -ne 4 ]; then
  echo "usage: SSH_PASSWORD=password $0 host port user command" >&2
  exit 2
fi
mvn -B -q test -Dtest=SSHExample -Dsurefire.failIfNoSpecifiedTests=false \
  -Dssh.host="$1" -Dssh.port="$2" -Dssh.user="$3" -Dssh.command="$4"
