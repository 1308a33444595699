package galvovan.repository.manager;

import galvovan.language.Babel;
import galvovan.repository.manager.ServerRepositorySourceModel.LoginResult;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extensions.auth.Server;

/**
 * Logs in to a server: user, password, the connect button and the last login result.
 */
public class ConnectPanel extends JPanel {

	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final Server server;
	private final Consumer<Server> onConnect;
	private final JTextField tfUser = new JTextField(15);
	private final JPasswordField pfPassword = new JPasswordField(15);
	private final JButton btnConnect = new JButton(langBundle.getString("ConnectPanel.connect"));
	private final JLabel lblResult = new JLabel(" ");

	public ConnectPanel(Server server, Consumer<Server> onConnect) {
		super(new MigLayout("", "push[right][fill]push", "push[]15[][]15[][]push"));
		this.server = server;
		this.onConnect = onConnect;
		add(new JLabel(MessageFormat.format(langBundle.getString("ConnectPanel.title"), server.getName())), "span 2, center, wrap");
		add(new JLabel(langBundle.getString("ConnectPanel.user")));
		add(tfUser, "wrap");
		add(new JLabel(langBundle.getString("ConnectPanel.password")));
		add(pfPassword, "wrap");
		add(btnConnect, "skip, wrap");
		add(lblResult, "span 2, center");
		btnConnect.addActionListener(e -> connect());
		pfPassword.addActionListener(e -> connect());
	}

	void connect() {
		server.setUser(tfUser.getText().trim());
		server.setPassword(new String(pfPassword.getPassword()));
		btnConnect.setEnabled(false);
		lblResult.setText(" ");
		onConnect.accept(server);
	}

	void setLoginResult(LoginResult result) {
		btnConnect.setEnabled(result.getMessage() != LoginResult.Message.LOGGED_ON);
		lblResult.setText(langBundle.getString("ConnectPanel." + result.getMessage()));
	}

	void setConnected(boolean connected) {
		pfPassword.setText("");
		btnConnect.setEnabled(!connected);
		lblResult.setText(" ");
	}
}
