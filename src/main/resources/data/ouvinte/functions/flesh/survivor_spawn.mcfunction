summon ouvinte:aureliano 4 40 4 {PersistenceRequired:1b}
