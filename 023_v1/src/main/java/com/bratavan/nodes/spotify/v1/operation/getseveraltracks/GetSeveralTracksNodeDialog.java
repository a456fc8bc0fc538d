/*
 * Builds the node's Options tab as a three-column grid of label, optional checkbox and input for
 * market, ids and result format, and moves values between those widgets and a settings object. On
 * save, the widget values are copied into the settings, validated and written out. On load, the
 * stored settings are read and pushed back into the widgets. The market field is editable only
 * while its checkbox is ticked, and updateComponents restores that rule after every toggle and
 * every load.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveraltracks;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Spotify" Node.
 */
class GetSeveralTracksNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side copy of the settings, used only as a staging object between the widgets and the
     * NodeSettings passed to save and load; it is separate from the model's own instance.
     */
    private final GetSeveralTracksNodeSettings nodeSettings = new GetSeveralTracksNodeSettings();

	private JTextField market;
	/**
	 * Decides whether the market query parameter is sent, and also whether the market text field
	 * can be edited.
	 */
	private JCheckBox marketEnabled;
	private JTextField ids;
	/**
	 * Lists the entries of GetSeveralTracksNodeSettings.MAPPERS; only the selected entry's
	 * identifier string is saved.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
     * New dialog pane for configuring the node. The dialog created here will show up when
     * double clicking on the node in KNIME Analytics Platform.
     */
    GetSeveralTracksNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Row 0 sets the grid pattern reused by every row: column 0 holds a right-aligned label
        // with no extra width, column 1 the checkbox or a placeholder, and column 2 the input that
        // takes all spare width through weightx 1.
        c.gridy = 0;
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
        // clicking the label toggles the checkbox
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            // setSelected does not fire the checkbox's action listeners, so the field state has to
            // be refreshed here by hand.
            updateComponents();
        });
        panel.add(marketEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder in the checkbox column keeps the Ids input in column 2, aligned
        // with the market input above it.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);

        c.gridy++;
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
        resultFormat = new JComboBox<>(GetSeveralTracksNodeSettings.MAPPERS);
        // The custom renderer controls how each mapper object is shown in the drop-down.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.ids(ids.getText());
        // The cast relies on the combo box holding only ResponseMapper items, all taken from
        // MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes the dialog refuse to apply when Ids or Result Format is
        // empty, because the InvalidSettingsException propagates out of this method.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        ids.setText(nodeSettings.ids());
        // getResponseMapper returns an element of MAPPERS, the same array the combo box was built
        // from, so the selection matches an existing entry.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last so that the market field's enabled state follows the checkbox value just
        // loaded.
        updateComponents();
    }
}
