var game = { version: 2 };
