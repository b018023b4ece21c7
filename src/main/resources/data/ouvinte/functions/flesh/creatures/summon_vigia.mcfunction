summon ouvinte:nerve_watcher ~ ~ ~
