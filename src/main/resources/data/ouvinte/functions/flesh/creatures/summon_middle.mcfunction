summon ouvinte:flesh_worm ~ ~ ~
