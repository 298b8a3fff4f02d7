-- Stands in for the app's chat server host: Debian's prosody, for tests and CI only.
-- Plain c2s on 127.0.0.1:5222, domain "chat.example", in-band registration open (the backend
-- stand-in creates an account per user), no TLS. Data, pid and logs under /tmp/yaarri-prosody.
-- Start in the foreground (from the project folder; ready once 127.0.0.1:5222 accepts):
--   mkdir -p /tmp/yaarri-prosody && prosody --config "$PWD/stubs/chat/prosody.cfg.lua" -F
data_path = "/tmp/yaarri-prosody"
pidfile = "/tmp/yaarri-prosody/prosody.pid"
certificates = "/tmp/yaarri-prosody"
log = { info = "/tmp/yaarri-prosody/prosody.log"; error = "/tmp/yaarri-prosody/prosody.err" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
registration_whitelist = { "127.0.0.1", "::1" }
authentication = "internal_hashed"
storage = "internal"
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }

VirtualHost "chat.example"
