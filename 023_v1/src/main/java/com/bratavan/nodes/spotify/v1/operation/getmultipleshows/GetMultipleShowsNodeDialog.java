/*
 * Builds the single Options tab for the shows request node and copies values between its Swing
 * fields and a GetMultipleShowsNodeSettings instance. loadSettingsFrom fills the fields from
 * stored settings and then calls updateComponents, so the market field's enabled state follows the
 * checkbox. saveSettingsTo reads the fields back, validates them, and only then writes. The grid
 * has three rows, each with a label in column 0, a checkbox or empty placeholder in column 1 and a
 * stretching input in column 2.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleshows;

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
 * <code>NodeDialog</code> for the "GetMultipleShows" Node.
 * Get Spotify catalog information for several shows based on their Spotify IDs.
 *
 */
class GetMultipleShowsNodeDialog extends NodeDialogPane {

    /**
     * Bridge between the widgets and stored settings. Every save overwrites all four values from
     * the widgets, so nothing left over from an earlier load is written.
     */
    private final GetMultipleShowsNodeSettings nodeSettings = new GetMultipleShowsNodeSettings();

    private JTextField market;

    private JCheckBox marketEnabled;

    private JTextField ids;

    private JComboBox<ResponseMapper> resultFormat;

    GetMultipleShowsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. Each row resets gridx, weightx, fill
        // and anchor so the previous row's stretching column settings do not carry into the label
        // column.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code. setSelected fires no action event, so
        // updateComponents must be called here as well.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the Ids field lines up in column 2 with the market
        // field, which sits after a checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices come from the shared MAPPERS array, so the list order matches the order declared
        // in the settings class.
        resultFormat = new JComboBox<>(GetMultipleShowsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;

    }

    /**
     * Disables the market text box while the checkbox is off. The text itself is kept, and the
     * model sends it only when the flag is set.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled
            .isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.ids(ids.getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty Ids field raises InvalidSettingsException
        // and the dialog's values are not stored.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        ids.setText(nodeSettings.ids());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so an
        // unknown format fails here instead of leaving the combo box unselected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after loading because setting the checkbox state in code fires no action event.
        updateComponents();
    }

}
