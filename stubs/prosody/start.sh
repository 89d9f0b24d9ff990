#!/usr/bin/env bash
# Starts the chat server (Debian's prosody) in the background with stubs/prosody/prosody.cfg.lua,
# unless it already runs, and waits until it listens on 127.0.0.1:5222.
cd "$(dirname "$0")"
mkdir -p /tmp/hxl-prosody
if ! (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	nohup prosody --config "$PWD/prosody.cfg.lua" >/tmp/hxl-prosody/stdout 2>&1 &
fi
for i in $(seq 50); do
	(echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
	sleep 0.2
done
echo "prosody did not start, see /tmp/hxl-prosody/" >&2
exit 1
