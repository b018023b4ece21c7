summon ouvinte:wandering_lung ~ ~ ~
