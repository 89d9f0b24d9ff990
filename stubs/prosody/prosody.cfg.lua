-- The chat server of the app (Debian's prosody) for tests and the start: the XMPP domain is the
-- address the app is given (127.0.0.1), clients connect on 127.0.0.1:5222 without TLS, log in with
-- plain passwords and may register their own account (the backend stand-in creates one per user).
-- start.sh runs it with its data under /tmp/hxl-prosody.
pidfile = "/tmp/hxl-prosody/prosody.pid"
data_path = "/tmp/hxl-prosody"
certificates = "/tmp/hxl-prosody"
log = { info = "/tmp/hxl-prosody/prosody.log"; error = "/tmp/hxl-prosody/prosody.err" }
daemonize = false
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "offline" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
VirtualHost "127.0.0.1"
