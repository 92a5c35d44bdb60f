// 商品列表（zhekou.html、zhekoutmall.html 共用）：从商店服务器分页取商品，点击交给 xytjs
var LIST_URL = 'http://wap.campus-app.example/tmall/itemlist.php';
var listKey = '', listCate = '', listPage = 0;

function loadItems() {
	var more = document.getElementById('more');
	more.style.display = 'none';
	var xhr = new XMLHttpRequest();
	xhr.open('GET', LIST_URL + '?key=' + encodeURIComponent(listKey) + '&cate=' + encodeURIComponent(listCate)
		+ '&unid=' + encodeURIComponent(xytjs.getUserDetail('id')) + '&p=' + (listPage + 1));
	xhr.onload = function () {
		var data = JSON.parse(xhr.responseText);
		listPage = data.p;
		for (var i = 0; i < data.list.length; i++) {
			document.getElementById('list').appendChild(itemRow(data.list[i]));
		}
		document.getElementById('info').innerHTML = listPage == 1 && data.list.length == 0 ? '没有找到商品。' : '';
		more.style.display = data.p < data.tp ? 'block' : 'none';
	};
	xhr.onerror = function () {
		document.getElementById('info').innerHTML = '加载失败，请检查网络后重试。';
		more.style.display = 'block';
	};
	xhr.send();
}

function itemRow(item) {
	var li = document.createElement('li');
	li.innerHTML = '<img src="' + item.pic + '"><b></b><span class="dprice">￥' + item.dprice + '</span> <s>￥'
		+ item.price + '</s> <span class="zhekou">' + item.zhekou + '折</span><br><small>已售 ' + item.num + '</small>';
	li.getElementsByTagName('b')[0].appendChild(document.createTextNode(item.title));
	li.onclick = function () {
		if (item.type == 'guang') {
			xytjs.guangGo(item.id, item.dprice);
		} else {
			xytjs.shop_Detail(item.url, item.id, item.pic, item.title, item.dprice, item.zhekou, item.price, item.num,
				item.credit, item.backpoint);
		}
	};
	return li;
}
