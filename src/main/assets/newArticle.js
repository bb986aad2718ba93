// Lets old browsers style the HTML5 elements an article body may hold.
(function (tags) {
    for (var i = 0; i < tags.length; i++) {
        document.createElement(tags[i]);
    }
})(['article', 'section', 'header', 'footer', 'figure', 'figcaption', 'nav', 'aside']);
