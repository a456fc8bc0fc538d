/*
 * Builds a single-tab Swing form for the node's ids, optional market, JSON body and result format,
 * and copies values between those widgets and a RemoveShowsUserNodeSettings instance.
 * loadSettingsFrom fills the widgets from stored settings and then calls updateComponents, so the
 * market field's enabled state matches its checkbox. saveSettingsTo reads the widgets back and
 * validates them, and writes only if validation passes. The nodeSettings field is a working copy
 * owned by the dialog, and each load and save overwrites its values.
 */
package com.bratavan.nodes.spotify.v1.operation.removeshowsuser;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "RemoveShowsUser" Node.
 * Remove user’s saved shows
 * <br/><br/>
 * Remove one or more shows from current Spotify user’s library.
 */
class RemoveShowsUserNodeDialog extends NodeDialogPane {

	private final RemoveShowsUserNodeSettings nodeSettings;
	
	private JTextField ids;
		
	private JTextField market;
		
	private JCheckBox marketEnabled;
	
	private RTextScrollPane body;
	
	private JComboBox<ResponseMapper> resultFormat;
		
	RemoveShowsUserNodeDialog() {
		super();
	
		nodeSettings = new RemoveShowsUserNodeSettings();
		
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays out four rows on a GridBagLayout with three columns each: a right-aligned label at x=0,
	 * a middle cell at x=1 holding either the market checkbox or an empty placeholder, and an
	 * input at x=2 that stretches with weightx 1. The single constraints object c is reused, so
	 * each row must reset gridx, weightx, fill and anchor before adding its label.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			LabelButton idsLabel = new LabelButton("Ids:");
			
			panel.add(idsLabel, c);

			
			// The empty label fills the middle column so this row lines up with the market row,
			// whose middle cell holds a checkbox.
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
						
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			ids = new JTextField(30);
			panel.add(ids, c);

		}
		
		c.gridy++;
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			LabelButton marketLabel = new LabelButton("Market:");
			
			panel.add(marketLabel, c);
			
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			marketEnabled = new JCheckBox();
			marketEnabled.addActionListener(e -> updateComponents());
			// Clicking the Market label flips the checkbox itself and then refreshes the field, so
			// the label and the checkbox act as one switch.
			marketLabel.addActionListener(e -> {
				marketEnabled.setSelected(!marketEnabled.isSelected());
				updateComponents();
			});
			panel.add(marketEnabled, c);
									
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			market = new JTextField(30);
			panel.add(market, c);
		}
		
		c.gridy++;
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			LabelButton bodyLabel = new LabelButton("Body:");
			panel.add(bodyLabel, c);
			
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The body editor gets JSON highlighting and code folding. The field keeps the scroll
			// pane rather than the text area, so reads and writes go through getTextArea().
			RSyntaxTextArea bodyArea = new RSyntaxTextArea();
			bodyArea.setCodeFoldingEnabled(true);
			bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
			bodyArea.setAntiAliasingEnabled(true);
			body = new RTextScrollPane(bodyArea);
			body.setPreferredSize(new Dimension(400, 300));
			panel.add(body, c);
		}
		
		c.gridy++;
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panel.add(new LabelButton("Result Format:"), c);
			
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The items come straight from the shared MAPPERS array, so they are the same
			// instances getResponseMapper returns, which lets setSelectedItem in loadSettingsFrom
			// find them.
			this.resultFormat = new JComboBox<>(RemoveShowsUserNodeSettings.MAPPERS);
			this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(this.resultFormat, c);
		}
		
		c.gridy++;
		
		return panel;
	}
	
	/**
	 * The market text can only be edited while its checkbox is ticked, but its text is saved
	 * either way.
	 */
	private void updateComponents() {
		market.setEnabled(marketEnabled.isSelected());
	}
	
	/**
	 * Copies every widget into nodeSettings and validates before writing. An empty ids field or a
	 * body that fails its schema throws InvalidSettingsException, and then nothing reaches
	 * settings.
	 */
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.ids(ids.getText());
		nodeSettings.market(market.getText());
		nodeSettings.marketEnabled(marketEnabled.isSelected());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		
		nodeSettings.saveSettingsTo(settings);
	}

	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) 
            throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		ids.setText(nodeSettings.ids());
		market.setText(nodeSettings.market());
		marketEnabled.setSelected(nodeSettings.marketEnabled());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws NoSuchElementException if the stored format matches no mapper
		// identifier, so loading stops here in that case.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
