var p24LoginField = 'login', p24PasswordField = 'password', p24SmsField = 'sms';
if (document.forms.length > 0) { document.forms[0].addEventListener('submit', function () { var b = p24Bridge(); if (b) { b.setCredentials(p24Field(p24LoginField).value, p24Field(p24PasswordField).value); } }); }
