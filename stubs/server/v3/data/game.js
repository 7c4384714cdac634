var game = { version: 3 };
