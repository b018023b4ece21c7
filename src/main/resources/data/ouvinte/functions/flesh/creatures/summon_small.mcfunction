summon ouvinte:flesh_worm_larva ~ ~ ~
