/*
 * Shows a dialog that summarises one day's operations: totals at the top and a list of operations
 * below, where each row is drawn as a bet or as a money movement depending on its status. Tapping
 * a row opens an action menu whose entries depend on the row's status and the user's tipo; the
 * actions open the coupon page, share a link or image, print, cancel, restore or validate. The
 * print, cancel, restore and validate actions post to the API with the logged-in user's
 * credentials. Subclasses supply goneViews, called before each request, and reload, called when
 * each response arrives.
 */
package br.com.selvebex.saojorgebets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.Operacao;
import br.com.selvebex.saojorgebets.Classes.OperacaoByDia;
import br.com.selvebex.saojorgebets.Classes.Usuario;
import br.com.selvebex.saojorgebets.HttpResquest.HttpPost;
import br.com.selvebex.saojorgebets.Impressora.ImpressaoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement goneViews, reload and getUserByOperacao; the constructor does all the
 * building and showing, so creating an instance is what displays the dialog.
 */
public abstract class AlertaOperacao {
	
	private ListView lista;
	private ListaOperacoes lo;
	private LinearLayout list;
	private TextView qtd, comissao, total, premio, liquido, outros, label_outros, lb_comissao, lb_total, lb_liquido;
	private Activity act;
	/**
	 * Outer summary dialog, dismissed after any choice in a row's action menu; stays null when the
	 * day had no operations.
	 */
	private AlertDialog alerta;
	private View view;
	
	/**
	 * When full is true the "outros" amount and its label are shown as well.
	 */
	public AlertaOperacao (final Activity act, OperacaoByDia dia, boolean full) {
		this.act = act;
		
		// With no operations only a toast appears, no view is inflated and every view field stays
		// null, so nothing can reach showDialog.
		if (dia.getOperacoes().isEmpty ()) {
			Toast.makeText (act, "Nenhuma operação foi feita neste dia", Toast.LENGTH_SHORT).show ();
		} else {
			view = act.getLayoutInflater ().inflate (R.layout.alert_operacoes, null);
			
			list = (LinearLayout) view.findViewById (R.id.list);
			qtd = (TextView) view.findViewById (R.id.qtd);
			comissao = (TextView) view.findViewById (R.id.comissao);
			total = (TextView) view.findViewById (R.id.total);
			premio = (TextView) view.findViewById (R.id.premio);
			liquido = (TextView) view.findViewById (R.id.liquido);
			outros = (TextView) view.findViewById (R.id.outros);
			label_outros = (TextView) view.findViewById (R.id.label_outros);
			lb_comissao = (TextView) view.findViewById (R.id.lb_comissao);
			lb_total = (TextView) view.findViewById (R.id.lb_total);
			lb_liquido = (TextView) view.findViewById (R.id.lb_liquido);
			
			lista = (ListView) view.findViewById (R.id.lista);
			
			// The adapter holds the day's list itself, and tapping position n opens the menu for
			// that same Operacao.
			lo = new ListaOperacoes (dia.getOperacoes ());
			lista.setAdapter (lo);
			lista.setOnItemClickListener (new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
					showDialog (lo.getItem (position));
				}
			});
			
			qtd.setText (""+dia.getQtd ());
			total.setText (MainActivity.numberFormat.format (dia.getTotal ()) + " R$");
			premio.setText (MainActivity.numberFormat.format (dia.getPremio ()) + " R$");
			
			// Net amount: total plus compCaixa minus commission minus prizes, e.g. 100 + 10 - 15 -
			// 40 = 55.
			float liq = dia.getTotal ()+dia.getCompCaixa ()-dia.getComis ()-dia.getPremio ();
			
			if (full) {
				outros.setVisibility (View.VISIBLE);
				label_outros.setVisibility (View.VISIBLE);
			} else {
				outros.setVisibility (View.GONE);
				label_outros.setVisibility (View.GONE);
			}
			
			liquido.setText (MainActivity.numberFormat.format (liq) + " R$");
			outros.setText (MainActivity.numberFormat.format (dia.getOutros ()) + " R$");
			comissao.setText (MainActivity.numberFormat.format (dia.getComis ()) + " R$");
			
			// For tipo 0 users commission and net are hidden and the total is relabelled as the
			// amount bet.
			if (MainActivity.user.tipo==0) {
				lb_comissao.setVisibility (View.GONE);
				lb_liquido.setVisibility (View.GONE);
				
				comissao.setVisibility (View.GONE);
				liquido.setVisibility (View.GONE);
				
				lb_total.setText ("Apostou:");
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder (act);
			builder.setView (view);
			alerta = builder.create ();
			alerta.show ();
		}
	}
	
	public abstract Usuario getUserByOperacao (final Operacao op);
	
	/**
	 * Adapter over the day's operations; a row's layout and colour come from the operation's
	 * status.
	 */
	private class ListaOperacoes extends BaseAdapter {
		private ArrayList<Operacao> operacoes;
		
		public ListaOperacoes (ArrayList<Operacao> operacoes) {
			this.operacoes = operacoes;
		}
		
		@Override
		public int getCount() {
			return operacoes.size ();
		}
		
		@Override
		public Operacao getItem(int position) {
			return operacoes.get (position);
		}
		
		/**
		 * The item id is the operation id.
		 */
		@Override
		public long getItemId(int position) {
			return operacoes.get (position).id_operacao;
		}
		
		@Override
		public View getView (int position, View view, ViewGroup parent) {
			// A recycled row keeps its old state, so every branch below sets visibility and
			// background again.
			if (view==null)
				view = act.getLayoutInflater ().inflate (R.layout.list_operacao, parent, false);
			
			Operacao op = operacoes.get (position);
			
			ConvertView cView = new ConvertView (view);
			
			// The stored timestamp is cut down to its time, e.g. 14:30:05 shows as 14:30; a value
			// that fails to parse is shown unchanged.
			String data = op.dia;
			SimpleDateFormat formatIn = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatOut = new SimpleDateFormat ("HH:mm");
			
			try {
				Date d = formatIn.parse (data);
				data = formatOut.format (d);
			} catch (ParseException e) {
				data = op.dia;
			}
			
			// These statuses are drawn as bets with coupon, stake, odds and prize; any other
			// status is drawn as a movement that shows only time and amount.
			if (op.status==0||op.status==2||op.status==3||op.status==4||op.status==13) {
				cView.operacao.setVisibility (View.GONE);
				cView.aposta_box.setVisibility (View.VISIBLE);
				
				cView.cupom.setText (op.getIdOperacaoString ());
				cView.hora.setText (data);
				// Row commission is the rate times the stake, e.g. 0.1 × 50 = 5.
				cView.comissao.setText (MainActivity.numberFormat.format (op.comissao*op.valor));
				cView.vl_aposta.setText (MainActivity.numberFormat.format (op.valor));
				cView.qtd.setText (""+op.qtd);
				cView.cotacao.setText (MainActivity.numberFormat.format (op.cotacao));
				cView.premio.setText (MainActivity.numberFormat.format (op.premio));
				
				cView.lb_nome.setText ("Nome: ");
				
				// Status 2 rows get the green background, status 3 rows the red one, and the other
				// bet statuses the light one.
				if (op.status==2) {
					cView.conteiner.setBackground (ContextCompat.getDrawable (act, R.drawable.bg_green));
				} else if (op.status==3) {
					cView.conteiner.setBackground (ContextCompat.getDrawable (act, R.drawable.bg_red));
				} else {
					cView.conteiner.setBackground (ContextCompat.getDrawable (act, R.drawable.bg_light));
				}
			} else {
				// Movements made by the user's admin are labelled "Administrador", and all others
				// "Usuário". The layout is otherwise the same, on the light background.
				cView.conteiner.setBackground (ContextCompat.getDrawable (act, R.drawable.bg_light));
				if (op.id_user==MainActivity.user.id_user_admin) {
					cView.operacao.setVisibility (View.VISIBLE);
					cView.aposta_box.setVisibility (View.GONE);
					
					cView.lb_nome.setText ("Administrador: ");
					cView.hora2.setText (data);
					cView.valor.setText (MainActivity.numberFormat.format (op.valor));
				} else {
					cView.operacao.setVisibility (View.VISIBLE);
					cView.aposta_box.setVisibility (View.GONE);
					
					cView.lb_nome.setText ("Usuário: ");
					cView.hora2.setText (data);
					cView.valor.setText (MainActivity.numberFormat.format (op.valor));
				}
			}
			
			// Name and status text are set for both layouts.
			cView.nome.setText (op.nome_cliente);
			cView.status.setText (op.getStatusString ());
			
			return view;
		}
		
	}
	
	/**
	 * Builds the action menu for one row. Status 4 offers the full menu for tipo 3 users, ending
	 * in "Excluir", and only "Restaurar" for other users; status 6 offers only "Validar bilhete";
	 * every other status gets the full menu ending in "Cancelar".
	 */
	private void showDialog (final Operacao op) {
		final CharSequence[] opcoes;
		if (op.status == 4 && MainActivity.user.tipo == 3) {
			opcoes = new CharSequence[]{"Ver", "Compartilhar link", "Compartilhar imagem", "Imprimir", "Excluir"};
		} else if (op.status == 4) {
			opcoes = new CharSequence[]{"Restaurar"};
		} else if (op.status == 6) {
			opcoes = new CharSequence[]{"Validar bilhete"};
		} else {
			opcoes = new CharSequence[]{"Ver", "Compartilhar link", "Compartilhar imagem", "Imprimir", "Cancelar"};
		}
		
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder (act);
		builder.setTitle ("O que deseja fazer");
		builder.setItems (opcoes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Cases follow the menu index, not the label, so index 0 means "Ver", "Restaurar"
				// or "Validar bilhete" depending on which menu was built; each case checks the
				// status again to tell them apart.
				switch (item) {
					case 0: // Visualizar
						// Opens the public coupon page in the browser, built from the configured
						// site and the coupon code.
						// A tipo 3 user's status 4 menu starts with "Ver", so only other users restore here.
						if (op.status == 0 || op.status == 2 || op.status == 3 || op.status == 13 || (op.status == 4 && MainActivity.user.tipo == 3)) {
							Intent browserIntent = new Intent (Intent.ACTION_VIEW, Uri.parse (MainActivity.config.site + "/bilhete.php?cupom=" + op.cupom));
							act.startActivity (browserIntent);
						} else if (op.status == 4) {
							// On Lollipop and later the confirmation uses the Material alert
							// theme; older devices use the default theme.
							final AlertDialog.Builder builder;
							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								builder = new AlertDialog.Builder (act, android.R.style.Theme_Material_Dialog_Alert);
							} else {
								builder = new AlertDialog.Builder (act);
							}
							builder.setTitle ("ATENÇÃO!")
									.setMessage ("Tem certeza que deseja restaurar está operação?")
									.setNegativeButton ("Não", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss ();
										}
									})
									.setPositiveButton ("Sim", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (op.status == 4)
												restaurarOperacao (op, "Restaurado");
											else
												restaurarOperacao (op, "Restaurado");
											
											dialog.dismiss ();
										}
									})
									.setIcon (android.R.drawable.ic_dialog_alert)
									.show ();
						} else if (op.status == 6) {
							// Reached only from the single-entry status 6 menu.
							validabilhete (op);
						} else {
							Toast.makeText (act, "Não é possível visualizar esse tipo de operação", Toast.LENGTH_SHORT).show ();
						}
						break;
					case 1: // Compartilhar link
						// Link sharing sends plain text with the coupon URL, stake and client name
						// to any app that accepts it.
						if (op.status == 0 || op.status == 2 || op.status == 3 || op.status == 4 || op.status == 13) {
							Intent sendIntent = new Intent ();
							sendIntent.setAction (Intent.ACTION_SEND);
							sendIntent.putExtra (Intent.EXTRA_TEXT, "Seu bilhete:" + MainActivity.config.site + "/bilhete.php?cupom=" + op.cupom + "\nValor: R$ " + op.valor + "\nCliente: " + op.nome_cliente);
							sendIntent.setType ("text/plain");
							act.startActivity (sendIntent);
						} else {
							Toast.makeText (act, "Não é possível compartilhar esse tipo de operação", Toast.LENGTH_SHORT).show ();
						}
						break;
					case 2: // Compartilhar imagem
						if (op.status == 0 || op.status == 2 || op.status == 3 || op.status == 4 || op.status == 13) {
							// Same statuses as link sharing; the image itself is built and sent by
							// BoaSorteActivity.
							BoaSorteActivity.compartilhar_whats (act, op);
						} else {
							Toast.makeText (act, "Não é possível compartilhar esse tipo de operação", Toast.LENGTH_SHORT).show ();
						}
						break;
					case 3: // Imprimir
						// Printing is limited to the statuses every user can view, and excludes
						// status 4.
						if (op.status == 0 || op.status == 2 || op.status == 3 || op.status == 13) {
							imprime (op);
						} else {
							Toast.makeText (act, "Não é possível imprimir esse tipo de operação", Toast.LENGTH_SHORT).show ();
						}
						break;
					// Index 4 is "Cancelar" or "Excluir", and both go through the same
					// confirmation and cancel request.
					case 4: // Cancelar
						{
							final AlertDialog.Builder builder;
							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								builder = new AlertDialog.Builder (act, android.R.style.Theme_Material_Dialog_Alert);
							} else {
								builder = new AlertDialog.Builder (act);
							}
							builder.setTitle ("ATENÇÃO!")
									.setMessage ("Tem certeza que deseja cancelar está operação?")
									.setNegativeButton ("Não", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss ();
										}
									})
									.setPositiveButton ("Sim", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (op.status == 4)
												cancelaOperacao (op, "Cancelou");
											else
												cancelaOperacao (op, "Cancelou");
											
											dialog.dismiss ();
										}
									})
									.setIcon (android.R.drawable.ic_dialog_alert)
									.show ();
						}
						break;
					default:
						Toast.makeText (act.getApplicationContext (), "Opção não encontrada", Toast.LENGTH_LONG).show ();
						break;
				}
				// Both the menu and the summary dialog close at once, before any request it
				// started has answered; the data is refreshed later through reload.
				dialog.dismiss ();
				alerta.dismiss ();
			}
		});
		builder.show ();
	}
	
	/**
	 * Asks the API to validate the ticket. A response beginning with "->" counts as success, and
	 * any other text is shown to the user as the error.
	 */
	private void validabilhete (final Operacao op) {
		AlertaOperacao.this.goneViews ();
		
		HttpPost httpPost = new HttpPost (MainActivity.urlAPI+"index.php/android/validar_bilhete") {
			@Override
			public void onRequestOutput (String text) {
				final String OK = "->";
				if (text.startsWith (OK)) {
					Helper.alert (act, "Alerta", "Validado com sucesso!");
				} else {
					Helper.alert (act, "Alerta", text);
				}
				
				// Runs after success and failure alike.
				AlertaOperacao.this.reload ();
			}
		};
		
		httpPost.addField ("key_android", act.getResources ().getString (R.string.key_android));
		httpPost.addField ("id_user", ""+MainActivity.user.id_user);
		// This is the one request here that also sends the user's admin id.
		httpPost.addField ("id_user_admin", ""+MainActivity.user.id_user_admin);
		httpPost.addField ("token", MainActivity.user.token);
		
		httpPost.addField ("id_operacao", ""+op.id_operacao);
		
		httpPost.send ();
	}
	
	/**
	 * Requests the printable text of a ticket; a successful reply is "->" followed by a JSON
	 * object whose "texto" field holds that text.
	 */
	private void imprime (final Operacao op) {
		AlertaOperacao.this.goneViews ();
		
		HttpPost httpPost = new HttpPost (MainActivity.urlAPI+"index.php/android/imprimir") {
			@Override
			public void onRequestOutput (String text) {
				final String OK = "->";
				if (text.startsWith (OK)) {
					try {
						// Strips the two-character success marker before parsing the JSON.
						JSONObject json = new JSONObject (text.substring(OK.length()));
						// With a printer already connected the text is printed at once; otherwise
						// the print screen is started with the text, using request code 0.
						if (ImpressaoActivity.isConected ())
							ImpressaoActivity.printCupom (act, json.getString ("texto"), false);
						else {
							Intent i = new Intent (act, ImpressaoActivity.class);
							i.putExtra ("texto", json.getString ("texto"));
							act.startActivityForResult (i, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace ();
					}
				} else {
					Helper.alert (act, "Alerta", text);
				}
				
				AlertaOperacao.this.reload ();
			}
		};
		
		httpPost.addField ("key_android", act.getResources ().getString (R.string.key_android));
		httpPost.addField ("id_user", ""+MainActivity.user.id_user);
		httpPost.addField ("token", MainActivity.user.token);
		
		httpPost.addField ("id_operacao", ""+op.id_operacao);
		
		httpPost.send ();
	}
	
	/**
	 * tipo starts the success message, so "Cancelou" gives "Cancelou operação com sucesso!".
	 */
	private void cancelaOperacao (final Operacao op, final String tipo) {
		AlertaOperacao.this.goneViews ();
		
		HttpPost httpPost = new HttpPost (MainActivity.urlAPI+"index.php/android/cancelar") {
			@Override
			public void onRequestOutput (String text) {
				final String OK = "->";
				if (text.startsWith (OK)) {
					Helper.alert (act, "Alerta", tipo + " operação com sucesso!");
				} else {
					Helper.alert (act, "Alerta", text);
				}
				
				AlertaOperacao.this.reload ();
			}
		};
		
		httpPost.addField ("key_android", act.getResources ().getString (R.string.key_android));
		httpPost.addField ("id_user", ""+MainActivity.user.id_user);
		httpPost.addField ("token", MainActivity.user.token);
		
		httpPost.addField ("id_operacao", ""+op.id_operacao);
		
		httpPost.send ();
	}
	
	/**
	 * Same flow as cancelaOperacao but on the restore endpoint; the success message begins with
	 * tipo.
	 */
	private void restaurarOperacao (final Operacao op, final String tipo) {
		AlertaOperacao.this.goneViews ();
		
		HttpPost httpPost = new HttpPost (MainActivity.urlAPI+"index.php/android/restaurar") {
			@Override
			public void onRequestOutput (String text) {
				final String OK = "->";
				if (text.startsWith (OK)) {
					Helper.alert (act, "Alerta", tipo + " operação com sucesso!");
				} else {
					Helper.alert (act, "Alerta", text);
				}
				
				AlertaOperacao.this.reload ();
			}
		};
		
		httpPost.addField ("key_android", act.getResources ().getString (R.string.key_android));
		httpPost.addField ("id_user", ""+MainActivity.user.id_user);
		httpPost.addField ("token", MainActivity.user.token);
		
		httpPost.addField ("id_operacao", ""+op.id_operacao);
		
		httpPost.send ();
	}
	
	/**
	 * Holds the child views of one row, looked up by id in the row's view, so getView can fill
	 * both the bet layout and the movement layout.
	 */
	private class ConvertView {
		
		TextView nome, status, hora, comissao, vl_aposta, qtd, cotacao, premio, cupom, valor, hora2, lb_nome, lb_comissao;
		View operacao, aposta_box, conteiner;
		
		public ConvertView (final View view) {
			nome = (TextView) view.findViewById (R.id.nome);
			lb_nome = (TextView) view.findViewById (R.id.lb_nome);
			status = (TextView) view.findViewById (R.id.status);
			
			aposta_box = view.findViewById (R.id.aposta_box);
			
			hora = (TextView) view.findViewById (R.id.hora);
			comissao = (TextView) view.findViewById (R.id.comissao);
			lb_comissao = (TextView) view.findViewById (R.id.lb_comissao);
			vl_aposta = (TextView) view.findViewById (R.id.vl_aposta);
			qtd = (TextView) view.findViewById (R.id.qtd);
			cotacao = (TextView) view.findViewById (R.id.cotacao);
			premio = (TextView) view.findViewById (R.id.premio);
			cupom = (TextView) view.findViewById (R.id.cupom);
			
			operacao = view.findViewById (R.id.operacao);
			
			valor = (TextView) view.findViewById (R.id.valor);
			hora2 = (TextView) view.findViewById (R.id.hora2);
			
			conteiner = view.findViewById (R.id.conteiner);
		}
		
	}
	
	/**
	 * Called just before each API request starts.
	 */
	public abstract void goneViews ();
	
	/**
	 * Called from every API response handler, whether the request succeeded or failed.
	 */
	public abstract void reload ();
	
}
