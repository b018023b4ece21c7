summon ouvinte:aureliano 192 67 192 {PersistenceRequired:1b}
