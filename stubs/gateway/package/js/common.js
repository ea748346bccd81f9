function p24Field(name) { return document.getElementsByName(name)[0]; }
function p24Bridge() { return window[window.p24InterfaceName]; }
function p24SetSmsPassword(code) { var f = p24Field(p24SmsField); if (f) { f.value = code; } }
function p24WriteCredentials(login, password) { var l = p24Field(p24LoginField), p = p24Field(p24PasswordField); if (l && login) { l.value = login; } if (p && password) { p.value = password; } }
