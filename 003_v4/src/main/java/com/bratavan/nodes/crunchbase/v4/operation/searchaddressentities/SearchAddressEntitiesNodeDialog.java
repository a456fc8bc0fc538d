/*
 * Swing dialog for the address search node, with one Options tab that holds a JSON editor for the
 * request body and a drop-down of the settings class's mappers. On load, the incoming node
 * settings go into a private settings object, and its values then fill the components. On save,
 * the values go the other way: they are copied from the components, validated, and then written
 * out. Both directions go through the same settings object, so the keys and defaults live in one
 * place.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchaddressentities;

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

class SearchAddressEntitiesNodeDialog extends NodeDialogPane
{

    /**
     * The dialog's own instance, used to stage values between the components and NodeSettings. It
     * is separate from the model's instance.
     */
    private final SearchAddressEntitiesNodeSettings nodeSettings;
    // Options tab components.
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    SearchAddressEntitiesNodeDialog()
    {
        nodeSettings = new SearchAddressEntitiesNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel()
    {
        JPanel root = new JPanel(new GridBagLayout());
        root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Each row puts a right-aligned label in column 0, an empty label in column 1, and the
        // field in column 2. Column 2 alone gets weightx 1.0, so only the field widens with the
        // dialog.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        root.add(new LabelButton("Body:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        root.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // Without a preferred size, the scroll pane would shrink to its content in the layout.
        body.setPreferredSize(new Dimension(400, 300));
        root.add(body, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        root.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        root.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the MAPPERS objects themselves. The renderer decides the text that
        // is shown for each one.
        resultFormat = new JComboBox<>(SearchAddressEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        root.add(resultFormat, c);
        c.gridy++;
        return root;
    }

    private void updateComponents()
    {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException
    {
        nodeSettings.body(body.getTextArea().getText());
        // Saves the mapper's identifier and not the object. The cast assumes that an item is
        // selected.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat
                .getSelectedItem()).identifier());
        // Validating first makes an empty format raise InvalidSettingsException, so nothing is
        // written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException
    {
        nodeSettings.loadSettingsFrom(settings);
        // Update the components.
        body.getTextArea().setText(nodeSettings.body());
        // setSelectedItem matches with equals. This selects the right entry because
        // getResponseMapper returns one of the same MAPPERS instances the combo box was built
        // from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
