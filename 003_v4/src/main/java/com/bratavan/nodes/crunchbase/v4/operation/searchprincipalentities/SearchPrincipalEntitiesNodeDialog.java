/*
 * Provides a single "Options" tab where the user types a JSON request body into a
 * syntax-highlighting editor and picks a result format. Loading copies values from the framework
 * settings into a private settings holder and then into the two widgets. Saving goes the other
 * way: widget values go into the holder, the holder validates them, and only then are they written
 * out. An invalid body or format therefore stops the dialog from applying.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchprincipalentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SearchPrincipalEntitiesNodeDialog extends NodeDialogPane {

    /**
     * This holder is only a staging copy between the framework settings and the widgets. It is a
     * separate instance from the one the node model keeps.
     */
    private final SearchPrincipalEntitiesNodeSettings nodeSettings =
            new SearchPrincipalEntitiesNodeSettings();

    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    SearchPrincipalEntitiesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell. Each row resets gridx, weightx, fill
        // and anchor because values left over from the previous cell would otherwise carry into
        // the next one.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        /* Row 0 */
        c.gridy = 0;

        // column 0
        c.gridx = 0;
        // The label column keeps its natural width (weight 0) and is right-aligned so that each
        // label sits against its input.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        // column 1
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so that both rows line up in the same three
        // columns.
        panel.add(new JLabel(""), c);
        // column 2
        c.gridx++;
        // Only the input column has weight 1, so it alone takes extra width when the dialog is
        // widened.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // The editor starts at 400x300. With fill HORIZONTAL it grows in width but not in height.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        /* Row 1 */
        c.gridy++;

        // column 0
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        // column 1
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        // column 2
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Each entry is a ResponseMapper object from the settings class. On save, its identifier
        // is stored rather than the object.
        resultFormat = new JComboBox<>(SearchPrincipalEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        /* Row 2 */
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The text is taken as typed and is not parsed here. Whether it is acceptable is decided
        // by validateSettings.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(
                ((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // If validation throws InvalidSettingsException, the save stops before anything is
        // written, so settings are never half saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // A non-editable JComboBox leaves its selection unchanged when the given mapper is not
        // among its entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
